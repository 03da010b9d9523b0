package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's health records area. */
class HealthApi {

    HealthApi(StubServer s) {
    }
}
