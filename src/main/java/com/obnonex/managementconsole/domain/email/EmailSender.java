/*
 * Sends one email with HTML and plain-text bodies to one address, and may accept mail server
 * settings at runtime.
 */
package com.obnonex.managementconsole.domain.email;

public interface EmailSender {

    boolean isConfigurable();

    void configure(String host, Integer port, String username, String password, String fromName, String fromEmail);

    void sendEmail(String to, String subject, String html, String plainText);

}
