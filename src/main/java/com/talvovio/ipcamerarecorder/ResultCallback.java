package com.talvovio.ipcamerarecorder;

public interface ResultCallback {

	void onResult(boolean isSucess, String message, int cmd);

	void onError(String title, String message, int cmd);
}
