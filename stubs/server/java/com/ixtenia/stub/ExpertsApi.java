package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's experts area. */
class ExpertsApi {

    ExpertsApi(StubServer s) {
    }
}
