/*
 * Plain holder for a notification's header and body text, filled through the constructor or the
 * setters.
 */
package com.velnetia.todolist.models;

public class QurekaNotificationModel {

    String Header;
    String Body;

    public QurekaNotificationModel() {
    }

    public QurekaNotificationModel(String header, String body) {
        Header = header;
        Body = body;
    }

    public String getHeader() {
        return Header;
    }

    public void setHeader(String header) {
        Header = header;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }
}
