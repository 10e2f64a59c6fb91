// Stand-in for ExoPlayer's HlsPlaylistParserFactory: chooses how HLS playlists are parsed.
package com.akamai.amp.exoplayer2.source.hls.playlist;

public interface HlsPlaylistParserFactory {
}
