package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's home area. */
class HomeApi {

    HomeApi(StubServer s) {
    }
}
