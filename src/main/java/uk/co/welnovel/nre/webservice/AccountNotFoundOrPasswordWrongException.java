/*
 * Checked exception for a failed account lookup or wrong password.
 */
package uk.co.welnovel.nre.webservice;

public class AccountNotFoundOrPasswordWrongException extends Exception {

	private static final long serialVersionUID = -7508003541482903468L;

}
