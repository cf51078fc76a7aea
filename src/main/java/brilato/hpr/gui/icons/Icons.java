package brilato.hpr.gui.icons;

/**
 * Class used to load the icons.
 */
public class Icons {
    public String dice;
    public String hpr;
    public String modify_preferences;
}
