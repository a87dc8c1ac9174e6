package com.lanrera.app.model;

/**
 * The type of a dish image; same {name} shape as a user image's type.
 */
public class DishImageType extends ImageType {
}
