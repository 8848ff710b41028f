package uk.co.welnovel.nre.model.json.handoff;

/**
 * Identifies the app to the hand-off service; it carries no fields.
 */
public class UserAgent {

}
