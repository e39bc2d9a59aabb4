-- A deleted policy takes its mods and their rules with it; its applications keep running without a policy.
ALTER TABLE armr_mod DROP CONSTRAINT armr_mod_policy_id_fkey,
    ADD CONSTRAINT armr_mod_policy_id_fkey FOREIGN KEY (policy_id) REFERENCES policy ON DELETE CASCADE;
ALTER TABLE armr_rule DROP CONSTRAINT armr_rule_mod_id_fkey,
    ADD CONSTRAINT armr_rule_mod_id_fkey FOREIGN KEY (mod_id) REFERENCES armr_mod ON DELETE CASCADE;
ALTER TABLE application DROP CONSTRAINT application_policy_id_fkey,
    ADD CONSTRAINT application_policy_id_fkey FOREIGN KEY (policy_id) REFERENCES policy ON DELETE SET NULL;
