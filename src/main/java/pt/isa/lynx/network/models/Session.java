/*
 * Holds a session token, its expiry amount as a long and a refresh token; only the token has a
 * getter.
 */
package pt.isa.lynx.network.models;

public class Session {

    private String token;
    private long expiresIn;
    private String refreshToken;

    public Session(String token, long expiresIn, String refreshToken) {
        this.token = token;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }
}
