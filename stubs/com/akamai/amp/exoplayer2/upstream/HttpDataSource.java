// Stand-in for ExoPlayer's HttpDataSource: a DataSource over HTTP, and the error of a non-2xx answer.
package com.akamai.amp.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, String url) {
            super("Response code: " + responseCode + " (" + url + ")");
            this.responseCode = responseCode;
        }
    }
}
