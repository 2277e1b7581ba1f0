/*
 * Holds a user's id, e-mail, name and phone as given to the constructor. Only getters follow, so
 * the values stay as they were constructed.
 */
package pt.isa.lynx.network.models;

public class User {

    private int id;
    private String email;
    private String name;
    private String phone;

    public User(int id, String email, String name, String phone) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
