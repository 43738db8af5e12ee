// Stand-in for FTB Teams' API entry: the team manager, once the host has loaded one.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    public static final class API {
        private volatile TeamManager manager;

        public boolean isManagerLoaded() {
            return manager != null;
        }

        public TeamManager getManager() {
            return manager;
        }

        public void setManager(TeamManager manager) {
            this.manager = manager;
        }
    }
}
