package com.ixtenia.stub;

/** The stand-in server's endpoints for the app's school area. */
class SchoolApi {

    SchoolApi(StubServer s) {
    }
}
