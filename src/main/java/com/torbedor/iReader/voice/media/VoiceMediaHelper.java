package com.torbedor.iReader.voice.media;

/** Media session state of the listening player (the shelf only holds it). */
public class VoiceMediaHelper {
}
