/*
 * The local-side client: the general operations plus a connect step and a file move.
 */
package garratro.turboeditor.util.compat;

public interface ILocalClient extends IGeneralClient {

	void connect();

	void moveFile(String fileName, String newfileName) throws Exception;
}
