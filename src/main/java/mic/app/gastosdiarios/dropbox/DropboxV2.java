package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.IOException;

import mic.app.gastosdiarios.utils.Function;

/**
 * Builds the Dropbox client from the token in pref "ACCESS_KEY" and starts one action: 0 uploads a
 * shared file, 1 downloads a backup and restores it, 2 lists the backups, 4 uploads an automatic
 * backup. When the system property gastosdiarios.dropbox.host holds a base URL (for example
 * http://127.0.0.1:8080), every request goes there instead of the Dropbox servers.
 */
public class DropboxV2 {

    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private static final int UPLOAD_FILE = 0, DOWNLOAD_FILE = 1, CREATE_LIST_FILES = 2, UPLOAD_BACKUP = 4;

    public DropboxV2(Context context, Activity activity, int action, File file, String fileName) {
        String token = new Function(context).getSharedPreferences().getString(ACCESS_TOKEN, "");
        DbxClientV2 client = new DbxClientV2(getConfig(), token);

        switch (action) {
            case UPLOAD_FILE:
                new UploadFile(context, client, file).execute();
                break;
            case DOWNLOAD_FILE:
                new DownloadFile(context, activity, client, file, fileName).execute();
                break;
            case CREATE_LIST_FILES:
                new GetFileListFromDropbox(context, client).execute();
                break;
            case UPLOAD_BACKUP:
                new UploadBackup(context, client, file).execute();
                break;
        }
    }

    private static DbxRequestConfig getConfig() {
        DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("GastosDiarios");
        String host = System.getProperty("gastosdiarios.dropbox.host");
        if (host != null) {
            config.withHttpRequestor(new HostRequestor(host));
        }
        return config.build();
    }

    /**
     * The SDK always builds https://<Dropbox host>/... and a DbxHost cannot carry a port, so the
     * requests are sent on to the given base URL here.
     */
    private static class HostRequestor extends HttpRequestor {
        private final HttpRequestor http = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
        private final String host;

        HostRequestor(String host) {
            this.host = host;
        }

        private String url(String url) {
            return url.replaceFirst("^https://[^/]+", host);
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return http.doGet(url(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return http.startPost(url(url), headers);
        }

        @Override
        public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
            return http.startPostInStreamingMode(url(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return http.startPut(url(url), headers);
        }
    }
}
