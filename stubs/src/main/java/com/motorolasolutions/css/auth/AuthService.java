/*
 * Stand-in for an outside sign-in / role service (not served by any registry, and not rebuilt here).
 * It lets the program start: the start is allowed and there is no error to show.
 */
package com.motorolasolutions.css.auth;

public class AuthService
{
    public boolean validateAppStart(String application)
    {
        return true;
    }

    public boolean shouldDisplayError()
    {
        return false;
    }

    public String getPopupMessage()
    {
        return "";
    }
}
