/*
 * Matches the whole string against one pattern: dot-joined runs of letters, digits, '_', '-' or
 * '+', then an '@', then dotted labels ending in one of at least two letters.
 */
package hu.jaldarix.pizzaapp.utils;

import java.util.regex.Pattern;

/**
 * Checks the shape of an e-mail address: a local part, an '@' and a dotted domain.
 */
public class EmailValidator {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

    /**
     * @return true when the whole text is an e-mail address; false for null.
     */
    public boolean validate(final String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

}
