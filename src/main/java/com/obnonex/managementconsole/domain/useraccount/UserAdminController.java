/*
 * REST endpoints under /api/users with which an administrator lists, reads, creates, updates and
 * soft-deletes console user accounts. Each handler validates the request and passes it to
 * UserAdminService; creation goes through the one CreateUserAdminService of the tenancy mode.
 */
package com.obnonex.managementconsole.domain.useraccount;

import static org.springframework.http.HttpStatus.CREATED;
import static org.springframework.http.HttpStatus.NO_CONTENT;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.domain.CreateEntityResponse;
import com.obnonex.managementconsole.domain.GroupValidator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/users", produces = APPLICATION_JSON_VALUE)
public class UserAdminController {

    /**
     * Field-injected; both services must exist as beans for the controller to start.
     */
    @Autowired
    private UserAdminService userAdminService;

    @Autowired
    private CreateUserAdminService createUserAdminService;

    @GetMapping
    public List<UserAccount> loadAll() {
        // Each account is written from its annotated fields, so @JsonIgnore fields such as the
        // password are left out.
        return userAdminService.getAll();
    }

    @GetMapping("/{id}")
    public UserAccount load(@PathVariable Integer id) {
        return userAdminService.load(id);
    }

    @PostMapping
    @ResponseStatus(CREATED)
    public CreateEntityResponse<Integer> create(@RequestBody CreateUserAccountRequest request) {
        // The service reads username, e-mail, role and type unchecked, so they are checked first.
        GroupValidator.validateFields(request, ErrorCode.MANDATORY_FIELD);
        // The format group covers the size limits declared with groups = FieldsFormat, which the
        // default-group check above skips.
        GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT, BaseUserAccountRequest.FieldsFormat.class);

        // Wraps the Integer that createUiUserAccount returns in the response sent with status 201.
        return new CreateEntityResponse<>(createUserAdminService.createUiUserAccount(request));
    }

    @PutMapping("/{id}")
    @ResponseStatus(NO_CONTENT)
    public void update(@PathVariable Integer id, @RequestBody UpdateUserAccountRequest request) {
        // Only the format group is checked, so size limits apply to fields that are sent while
        // none is required here.
        GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT, BaseUserAccountRequest.FieldsFormat.class);

        // Answers 204 with no body once the service returns.
        userAdminService.updateUiUser(id, request);
    }

    @DeleteMapping("/{id}")
    @ResponseStatus(NO_CONTENT)
    public void delete(@PathVariable Integer id) {
        userAdminService.delete(id);
    }
}
