/*
 * Receives either image bytes on success or an integer response code on failure.
 */
package com.zentavo.zentavo.helper;

public interface TLImageCallback {

    public void processFinish(byte[] bmpData);

    public void processFailed(int response);

}
