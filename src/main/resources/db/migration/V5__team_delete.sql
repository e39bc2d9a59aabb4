-- A deleted team leaves its policies, applications and access keys without a team.
ALTER TABLE policy DROP CONSTRAINT policy_team_id_fkey,
    ADD CONSTRAINT policy_team_id_fkey FOREIGN KEY (team_id) REFERENCES team ON DELETE SET NULL;
ALTER TABLE application DROP CONSTRAINT application_team_id_fkey,
    ADD CONSTRAINT application_team_id_fkey FOREIGN KEY (team_id) REFERENCES team ON DELETE SET NULL;
ALTER TABLE access_key DROP CONSTRAINT access_key_team_id_fkey,
    ADD CONSTRAINT access_key_team_id_fkey FOREIGN KEY (team_id) REFERENCES team ON DELETE SET NULL;
