package com.zennolix.app.lock.bolo.fragment.lock;

/**
 * What PinFragment and PassCodeFragment ask of their owner. Modes: 1 = create, 16 = confirm,
 * 2 = verify.
 */
public interface PinEntryDelegate {

    /** A new PIN was entered and confirmed. */
    void didCreatePin(String enteredPin);

    /** The confirmation did not match too many times. */
    void didFailToCreatePin();

    void didEnterCorrectPin();

    /** Too many wrong tries, or nothing stored to verify against. */
    void didFailEnteringCorrectPin();

    /** The mode the screen starts in: 1 create or 2 verify. */
    int getMode();

    /** The stored PIN that verify mode compares with. */
    String getVerificationPin();

    /** The hint shown for a mode. */
    String getTitleForMode(int mode);
}
