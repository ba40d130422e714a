/*
 * Exception whose message joins a code and text, e.g. "Error SE0018 - Amount Mandatory."
 */
package net.lordenix;

public class LordenixConnectError extends Exception{

    public LordenixConnectError(String code, String message){
        super(generateErrorMessage(code, message));
    }

    private static String generateErrorMessage(String code, String message){
        return "Error ".concat(code.concat(" - ".concat(message)));
    }
}
