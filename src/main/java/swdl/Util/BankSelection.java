package swdl.Util;

/**
 * Which bank of a device receives the software on install: chosen by the device, or bank 1 or
 * bank 2.
 */
public enum BankSelection
{
    AUTOMATIC, BANK_1, BANK_2
}
