package uk.co.welnovel.nre.model.json.handoff;

/**
 * A miscellaneous preference of the additional preferences; it carries no fields.
 */
public class MiscPreferences {

}
