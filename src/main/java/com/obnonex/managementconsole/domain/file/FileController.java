/*
 * HTTP download endpoint that streams a node's file as an attachment. FileService resolves the
 * file for the node.
 */
package com.obnonex.managementconsole.domain.file;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/files")
public class FileController {

    @Autowired
    private FileService fileService;

    /**
     * Only a principal whose instanceId equals the requested nodeId may download.
     */
    @PreAuthorize("principal.instanceId.equals(#nodeId)")
    @GetMapping(value = "/{fileName:.+}", produces = "application/octet-stream")
    public void download(HttpServletResponse response, @PathVariable String fileName, @RequestParam Integer nodeId) throws IOException {
        File file = fileService.load(fileName, nodeId);
        response.setContentType("application/octet-stream");
        response.addHeader("Content-Disposition", "attachment; filename=" + fileName);
        // A file with null content, such as File.EMPTY, is sent as a zero-length body.
        FileCopyUtils.copy(file.getContent() != null ? file.getContent() : "".getBytes(), response.getOutputStream());
    }

}
