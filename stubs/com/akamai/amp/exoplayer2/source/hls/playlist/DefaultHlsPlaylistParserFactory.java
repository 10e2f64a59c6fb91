// Stand-in for ExoPlayer's DefaultHlsPlaylistParserFactory: the default HLS playlist parser.
package com.akamai.amp.exoplayer2.source.hls.playlist;

public final class DefaultHlsPlaylistParserFactory implements HlsPlaylistParserFactory {
}
