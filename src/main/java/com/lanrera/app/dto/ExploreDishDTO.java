package com.lanrera.app.dto;

/**
 * The explore-dishes reply. Same shape as PostDTO: object holds the dish posts.
 */
public class ExploreDishDTO extends PostDTO {
}
