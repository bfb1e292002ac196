/*
 * Account credentials that PreferenceHelper stores as JSON; BaseActivity sends the username and
 * password with every catalog request. auth and exp_date can be set, but this class gives them no
 * getters.
 */
package com.jalbevex.play.models;

public class LoginModel {
    private String auth;
    private String username;
    private String password;
    private long exp_date;

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setExp_date(long exp_date) {
        this.exp_date = exp_date;
    }
}
