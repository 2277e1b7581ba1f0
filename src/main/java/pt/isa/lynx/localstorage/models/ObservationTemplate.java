/*
 * Stores reusable observation texts, optionally owned by a user, and lists them either all
 * together or filtered to the user held in SessionsManager.LOCAL_STORAGE_LOGGED_USER.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.managers.authentication.SessionsManager;

public class ObservationTemplate extends DataRecord {

    private String text;
    private User user;

    public ObservationTemplate() {
    }

    public ObservationTemplate(String text) {
        this.text = text;
    }

    public ObservationTemplate(String text, User user) {
        this.text = text;
        this.user = user;
    }

    /**
     * Every template of every user, with no ordering.
     */
    public static List<ObservationTemplate> getObservations(){
        return listAll(ObservationTemplate.class);
    }


    /**
     * Null when no user is logged in; otherwise the logged user's templates ordered by text
     * ascending, the extra find arguments supplying only that order clause.
     */
    public static List<ObservationTemplate> getUserObservationsSorted() {
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return null;

        String userId = String.valueOf(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());

        return find(ObservationTemplate.class, "user = " + userId, null, null, "text asc", null);
    }

    /**
     * Same user filter as the sorted variant, with the id bound as a parameter and no ordering;
     * also null when no user is logged in.
     */
    public static List<ObservationTemplate> getUserObservations() {

        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return null;

        return find(ObservationTemplate.class, "user = ?", String.valueOf(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId()));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
