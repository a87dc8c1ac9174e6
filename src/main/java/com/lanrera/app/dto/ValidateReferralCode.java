package com.lanrera.app.dto;

/**
 * The reply to a validity check (user name, email, referral code): object is true when the value
 * is valid. Same shape as NotificationDTO.
 */
public class ValidateReferralCode extends NotificationDTO {
}
