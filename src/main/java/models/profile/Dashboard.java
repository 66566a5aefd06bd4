package models.profile;

/**
 * The user's dashboard, cached by the application and dropped when a network is connected.
 */
public class Dashboard {

}
