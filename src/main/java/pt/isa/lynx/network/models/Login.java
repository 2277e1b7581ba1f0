/*
 * Credential pair of email and password; only the email can be read back.
 */
package pt.isa.lynx.network.models;

public class Login {

    private String email;
    private String password;

    public Login(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }
}
