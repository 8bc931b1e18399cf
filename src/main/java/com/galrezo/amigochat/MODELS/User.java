package com.galrezo.amigochat.MODELS;

/**
 * A profile as sign-up writes it under Users/<uid>; the database maps the node onto these fields
 * by name.
 */
public class User {
    private String username, thumb_image, age, country, sex, purchase;

    public User() {
        // Required empty public constructor
    }

    public String getUsername() {
        return username;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public String getSex() {
        return sex;
    }

    public String getPurchase() {
        return purchase;
    }
}
