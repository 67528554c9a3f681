package defpackage;

/** A filter's kind, as its "filter_type" names it. No kind is named by the app's code. */
public enum FilterType {
}
