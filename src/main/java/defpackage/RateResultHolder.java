package defpackage;

/**
 * Holds what a rate dialog saved (the new UserRate), or null while nothing is saved.
 */
public final class RateResultHolder {

    private Object result;

    public Object get() {
        return result;
    }

    public void set(Object result) {
        this.result = result;
    }
}
