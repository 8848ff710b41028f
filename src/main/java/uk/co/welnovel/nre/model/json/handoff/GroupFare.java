package uk.co.welnovel.nre.model.json.handoff;

/**
 * The group fare of a hand-off Fare; nothing in the app fills one in, so it carries no fields.
 */
public class GroupFare {

}
