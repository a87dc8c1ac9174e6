package com.lanrera.app.dto;

/**
 * The reply to a report-abuse request: only the envelope (status and message).
 */
public class ReportAbuseDTO extends ResponseDTO {
}
