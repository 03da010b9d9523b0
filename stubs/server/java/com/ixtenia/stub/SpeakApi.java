package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's speak area. */
class SpeakApi {

    SpeakApi(StubServer s) {
    }
}
