package brilato.hpr.gui.l10n;

/**
 * Class used to load all tags used in the GUI
 */
public class Messages {

    /** Tag: preference page, preference about aggregate HPR algorithm  */
    public String aggregate_hpr_function;
    /** Tag: button apply  */
    public String button_apply;
    /** Tag: button cancel  */
    public String button_cancel;
    /** Tag: button ok  */
    public String button_ok;
    /** Tag: button restore  */
    public String button_restore;
    /** Tag: command executed */
    public String command_executed;
    /** Tag: preference page, preference about complete HPR algorithm  */
    public String complete_hpr_function;
    /** Tag: preference page */
    public String configure_hpr;
    /** Tag: preference page */
    public String configure_hpr_description;
    /** Tag: font */
    public String font;
    /** Tag: HPR font */
    public String font_hpr;
    /** Tag: preference page, preference about random HPR algorithm */
    public String random_hpr_function;
    /** Tag: preferences, X preference can not be cleared */
    public String preferences_x_clear_fail;
    /** Tag: preferences, X preference can not be flushed */
    public String preferences_x_flush_fail;
    /** formato da execução do comando inválido */
    public String HPRContentProvider_formato_invalido;


}
