/*
 * JPA entity for user_account that also serves Spring Security as its UserDetails. Jackson reads
 * fields directly with getters turned off, so the field annotations alone decide the JSON:
 * @JsonIgnore fields never appear, a few fields carry the Restricted view and the rest fall under
 * the class-level Detailed view. Team memberships live in an eagerly loaded, cascaded set of
 * TeamRole that this class edits in place. The permission checks consult either the account's own
 * role or the role of a matching membership.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.team.Team;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * An account of a person, or of an agent (then instanceId is set). Its authorities are the codes of
 * its role's permissions; team rights come from its team roles. JSON holds the fields only, never
 * the secrets.
 */
@Entity
@Table(name = "user_account")
@JsonView(Views.Detailed.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class UserAccount extends BaseEntity<Integer> implements UserDetails {

    private static final long serialVersionUID = -2714069245319716310L;

    /**
     * Taken from a database sequence with allocationSize 1, so each insert fetches the next value;
     * it is null until the account is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "user_account_seq_gen")
    @SequenceGenerator(name = "user_account_seq_gen", sequenceName = "user_account_user_account_id_seq", allocationSize = 1)
    @Column(name = "user_account_id")
    @JsonView(Views.Restricted.class)
    private Integer id;

    @JsonView(Views.Restricted.class)
    private String username;

    @JsonIgnore
    private String password;

    /**
     * Written to whole seconds with an ISO offset, so fractions of a second are dropped from the
     * JSON.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime passwordCreationDate;

    /**
     * Set only on a new agent account, so the onboarding answer can hand the password out once.
     */
    @Transient
    @JsonIgnore
    private String plaintextPassword;

    /**
     * A non-null value marks an agent account, as isAgent and the repository's InstanceIdIsNull
     * queries rely on.
     */
    @JsonIgnore
    private Integer instanceId;

    private boolean enabled = true;

    /**
     * Soft-delete flag; the repository's lookups all require it to be false.
     */
    @JsonIgnore
    private boolean deleted = false;

    @Enumerated(EnumType.STRING)
    @JsonView(Views.Restricted.class)
    private AuthenticationType authenticationType;

    @JsonView(Views.Restricted.class)
    private String email;

    @JsonView(Views.Restricted.class)
    private String firstName;

    @JsonView(Views.Restricted.class)
    private String lastName;

    /**
     * Fetched eagerly so that getAuthorities and hasPermission can read the role without an open
     * session.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "role_id")
    @JsonView(Views.Restricted.class)
    private UserRole role;

    private String userDn;

    @JsonIgnore
    private String resetPasswordToken;

    @JsonIgnore
    private String mfaCode;

    private boolean eventAlertEmailSubscription = true;

    /**
     * Set when the object is created; JPA overwrites it with the stored value on load, and there
     * is no setter.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime creationDate = ZonedDateTime.now();

    @Enumerated(EnumType.STRING)
    private UserTheme theme = UserTheme.SYSTEM;

    /**
     * TeamRole.userAccount owns the foreign key. With cascade ALL and orphanRemoval, a membership
     * removed from this set is deleted when the account is flushed, and one added is inserted.
     */
    @OneToMany(mappedBy = "userAccount", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private Set<TeamRole> teamRoles = new HashSet<>();

    public UserAccount() {
    }

    /**
     * A detached copy of the account's values, for the before state of an update.
     */
    public UserAccount(UserAccount copy) {
        this.id = copy.id;
        this.username = copy.username;
        this.password = copy.password;
        this.passwordCreationDate = copy.passwordCreationDate;
        this.instanceId = copy.instanceId;
        this.enabled = copy.enabled;
        this.deleted = copy.deleted;
        this.authenticationType = copy.authenticationType;
        this.email = copy.email;
        this.firstName = copy.firstName;
        this.lastName = copy.lastName;
        this.role = copy.role;
        this.userDn = copy.userDn;
        this.eventAlertEmailSubscription = copy.eventAlertEmailSubscription;
        this.creationDate = copy.creationDate;
        this.theme = copy.theme;
        // A new set, so adding or removing memberships on either account leaves the other alone.
        // The TeamRole elements are shared, so a role changed through updateTeamRole shows in
        // both. The reset token, MFA code and plaintext password are not copied and stay null.
        this.teamRoles = new HashSet<>(copy.teamRoles);
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ZonedDateTime getPasswordCreationDate() {
        return passwordCreationDate;
    }

    public void setPasswordCreationDate(ZonedDateTime passwordCreationDate) {
        this.passwordCreationDate = passwordCreationDate;
    }

    public String getPlaintextPassword() {
        return plaintextPassword;
    }

    public void setPlaintextPassword(String plaintextPassword) {
        this.plaintextPassword = plaintextPassword;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Integer instanceId) {
        this.instanceId = instanceId;
    }

    public boolean isAgent() {
        return instanceId != null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Takes a Boolean but stores a boolean, so passing null throws NullPointerException on
     * unboxing.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public String getUserDn() {
        return userDn;
    }

    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    public String getResetPasswordToken() {
        return resetPasswordToken;
    }

    public void setResetPasswordToken(String resetPasswordToken) {
        this.resetPasswordToken = resetPasswordToken;
    }

    public String getMfaCode() {
        return mfaCode;
    }

    public void setMfaCode(String mfaCode) {
        this.mfaCode = mfaCode;
    }

    public boolean isEventAlertEmailSubscription() {
        return eventAlertEmailSubscription;
    }

    public void setEventAlertEmailSubscription(Boolean eventAlertEmailSubscription) {
        this.eventAlertEmailSubscription = eventAlertEmailSubscription;
    }

    public ZonedDateTime getCreationDate() {
        return creationDate;
    }

    public UserTheme getTheme() {
        return theme;
    }

    public void setTheme(UserTheme theme) {
        this.theme = theme;
    }

    public Set<TeamRole> getTeamRoles() {
        return teamRoles;
    }

    /**
     * Rights granted by the account's own role, whatever the team.
     */
    public boolean hasPermission(Permission permission) {
        return role != null && role.hasPermission(permission);
    }

    /**
     * Rights granted by the role the account has in the given team.
     */
    public boolean hasTeamPermission(Integer teamId, Permission permission) {
        // Compares team ids with equals, so Integer values match by value, and a membership in the
        // team without a role grants nothing. For example, teamId 5 with a membership in team 5
        // whose role lacks the permission gives false, even if the account's own role has it.
        return teamRoles.stream().anyMatch(teamRole -> teamRole.getTeam().getId().equals(teamId)
                && teamRole.getRole() != null && teamRole.getRole().hasPermission(permission));
    }

    public boolean onTeam(Team team) {
        // Matches by Team.equals, unlike hasTeamPermission, which matches by id.
        return teamRoles.stream().anyMatch(teamRole -> teamRole.getTeam().equals(team));
    }

    public Set<Integer> getTeamIds() {
        // Returns a new set on each call; changing it does not change the memberships.
        return teamRoles.stream().map(teamRole -> teamRole.getTeam().getId()).collect(Collectors.toSet());
    }

    /**
     * Does not set the membership's account. The TeamRole must already point at this account, as
     * its two-argument constructor does, since the foreign key is taken from TeamRole.userAccount.
     */
    public void addTeamRole(TeamRole teamRole) {
        teamRoles.add(teamRole);
    }

    public void removeTeam(Team team) {
        // Removes every membership in the team; orphan removal then deletes the rows on flush.
        teamRoles.removeIf(teamRole -> teamRole.getTeam().equals(team));
    }

    public void clearTeams() {
        teamRoles.clear();
    }

    public void updateTeamRole(Team team, UserRole role) {
        // Changes the role only of existing memberships in the team; if the account is not on the
        // team nothing happens and no membership is added.
        teamRoles.stream().filter(teamRole -> teamRole.getTeam().equals(team)).forEach(teamRole -> teamRole.setRole(role));
    }

    /**
     * First and last name when the account has any, otherwise the username.
     */
    public String getDisplayName() {
        // Null names become empty strings and the joined result is trimmed. A first name with no
        // last name gives just the first name, and two null or blank names give an empty string,
        // so the username is returned.
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.isEmpty() ? username : name;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // An account without a role has no authorities at all.
        if (role == null) {
            return List.of();
        }
        // Each permission of the role becomes one authority whose text is the permission's code.
        return role.getPermissions().stream()
                .map(permission -> new SimpleGrantedAuthority(permission.getPermission().getCode())).toList();
    }

    @Override
    public boolean isAccountNonExpired() {
        // Expiry and locking are not tracked in these flags: all three always report true, so of
        // the four status checks only isEnabled can make Spring Security refuse the account.
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    /**
     * Adds profile and access fields to toString for logs; the password, reset token and MFA code
     * are left out.
     */
    public String logExtraFields() {
        return toString() + "[email=" + email + ", firstName=" + firstName + ", lastName=" + lastName + ", role=" + role
                + ", enabled=" + enabled + ", authenticationType=" + authenticationType + ", userDn=" + userDn
                + ", eventAlertEmailSubscription=" + eventAlertEmailSubscription + "]";
    }

    @Override
    public String toStringHook() {
        return ", username=" + username;
    }
}
