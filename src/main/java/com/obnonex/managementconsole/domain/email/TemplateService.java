/*
 * Renders Thymeleaf templates by base name with a map of variables, appending .txt or .html to
 * choose the plain-text or HTML variant. It also renders the obnonex properties file from a server
 * host, port and application key.
 */
package com.obnonex.managementconsole.domain.email;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

@Service
public class TemplateService {

    @Autowired
    private TemplateEngine templateEngine;

    public String generatePlainTextContent(String template, Map<String, Object> variables) {
        return generateContent(template + ".txt", variables);
    }

    public String generateHtmlContent(String template, Map<String, Object> variables) {
        return generateContent(template + ".html", variables);
    }

    private String generateContent(String template, Map<String, Object> variables) {
        // A new Context is built for each call, so variables from one rendering do not carry into
        // the next.
        Context context = new Context();
        context.setVariables(variables);
        return templateEngine.process(template, context);
    }

    public byte[] generateObnonexPropertiesFile(String mcServerHost, Integer mcServerPort, String applicationKey) {
        Map<String, Object> variables = new HashMap<>();
        variables.put("mcServerHost", mcServerHost);
        variables.put("mcServerPort", mcServerPort);
        variables.put("applicationKey", applicationKey);
        // getBytes() encodes the rendered text with the platform default charset.
        return generatePlainTextContent("config/obnonex-properties", variables).getBytes();
    }

}
