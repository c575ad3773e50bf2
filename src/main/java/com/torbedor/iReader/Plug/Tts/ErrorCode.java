package com.torbedor.iReader.Plug.Tts;

/** Errors the speech player reports. */
public enum ErrorCode {
    InitFailed,
    SynthesizeFailed,
    NetworkError,
    PlayFailed
}
