/*
 * Holds a username and password, set only by the constructor, since the class offers getters and
 * no setters.
 */
package com.belvero.spades.sdk;

class SpadesLoginParams {

    private String username = "";
    private String password = "";

    SpadesLoginParams (final String username, final String password){
        this.username = username;
        this.password = password;
    }

    final String getUsername(){
        return this.username;
    }

    final String getPassword(){
        return this.password;
    }

}
