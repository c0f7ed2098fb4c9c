package garratro.turboeditor.util;

/**
 * What a transfer does with a file that already exists on the other side.
 */
public enum TransferAction {
	RESUME, OVERWRITE, UNDEFINED
}
