package pnm.config.misc;

/**
 * Constants of the configuration classes.
 */
public interface Constants
{
    /* Names of the attributes of a string attribute type. */
    String ATTRIBUTE_TYPE = "attributeType";
    String MIN_LENGTH = "minLength";
    String MAX_LENGTH = "maxLength";
    String DISALLOW_CHAR_SET = "disallowCharSet";

    /** Separator inside keys, as in "sattrtype_userName". */
    String UNDERLINE_CHAR = "_";

    /* Boolean values as the configuration tables store them. */
    int INT_TRUE = 1;
    int INT_FALSE = 0;
}
