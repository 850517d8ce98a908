package be.lorrifen.letsgo.section.enums;

import java.io.Serializable;

/**
 * Enum constants serialize by name; renaming one breaks previously serialized values.
 */
public enum MyTownSection implements Serializable{
    /**
     * The college info
     */
    COLLEGE,
    /**
     * The Counsil info
     */
    COUNSIL,
    /**
     * Place where to get service in the city
     */
    SERVICES
}
