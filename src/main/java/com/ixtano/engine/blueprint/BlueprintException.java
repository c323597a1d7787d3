package com.ixtano.engine.blueprint;

/**
 * Why a print could not be read, checked, or built.
 *
 * <p>{@link Refusal} says what kind of refusal it is; the message adds a
 * short detail.
 */
public final class BlueprintException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Refusal {
        /** The text is not a print. */
        NOT_A_BLUEPRINT,
        /** A newer format than this codec reads. Say so, rather than call it corrupt. */
        NEWER_FORMAT,
        /** Past a size limit. */
        TOO_LARGE,
        /** The bytes do not say anything coherent: damaged, cut short, bad compression. */
        CORRUPT,
        /** The name or builder is too long or holds a control character. */
        BAD_NAME,
        /** A block id, state or dial key that is not well formed. */
        BAD_ID,
        /** A part lies outside the span a print may cover. */
        OUT_OF_RANGE,
        /** Two parts occupy one cell. */
        DUPLICATE_POSITION,
        /** A block the policy does not allow. */
        FOREIGN_BLOCK,
        /** A state the policy does not allow on that block. */
        UNKNOWN_STATE,
        /** A dial value outside the range the policy gives for it. */
        BAD_DIAL,
        /** A print with no parts. */
        EMPTY
    }

    private final Refusal refusal;

    public BlueprintException(Refusal refusal, String detail) {
        // The message is the refusal name, then ": detail" when there is one, as in "TOO_LARGE:
        // text is 300000 characters".
        super(refusal + (detail == null || detail.isEmpty() ? "" : ": " + detail));
        this.refusal = refusal;
    }

    /**
     * This says what kind of refusal it is, without reading the message text.
     */
    public Refusal refusal() {
        return refusal;
    }
}
