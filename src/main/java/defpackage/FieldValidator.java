/*
 * Gives the login and the password field the same not-empty rule, each with its own error text
 * read from the resources, so an empty login and an empty password get different messages. attach
 * has to run before validate() is called on either field, or that field has no rule to check.
 */
package defpackage;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.welvovio.apps.anilabx3.R;

/**
 * The sign-in fields' rule: neither may be empty. MaterialEditText.validate() checks it and shows the error.
 */
public final class FieldValidator {

    private FieldValidator() {
    }

    public static void attach(MaterialEditText login, MaterialEditText password) {
        login.addValidator(notEmpty(login.getContext().getString(R.string.error_login_empty)));
        password.addValidator(notEmpty(password.getContext().getString(R.string.error_password_empty)));
    }

    private static METValidator notEmpty(String error) {
        return new METValidator(error) {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                // isEmpty is supplied by MaterialEditText itself, so the text argument is never
                // read here.
                return !isEmpty;
            }
        };
    }
}
