package de.pridara.timer9090;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131034207;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165328;

        private drawable() {
        }
    }

    public static final class id {
        public static int autoModeCard = 2131230807;
        public static int autoModeSwitch = 2131230808;
        public static int bottomNavigation = 2131230816;
        public static int calendarRecyclerView = 2131230823;
        public static int crossSumText = 2131230857;
        public static int currentDateText = 2131230858;
        public static int dayOfYearText = 2131230864;
        public static int easyTimeText = 2131230897;
        public static int emojiText = 2131230903;
        public static int headerLayout = 2131230936;
        public static int hourNameText = 2131230944;
        public static int letterMappingContainer = 2131230966;
        public static int main = 2131230973;
        public static int matchSumsText = 2131230976;
        public static int matchWordText = 2131230977;
        public static int matchesRecyclerView = 2131230980;
        public static int nav_calculator = 2131231036;
        public static int nav_calendar = 2131231037;
        public static int nav_timer = 2131231038;
        public static int nextNotificationText = 2131231049;
        public static int persistentNotificationCard = 2131231089;
        public static int persistentNotificationSwitch = 2131231090;
        public static int progressBar = 2131231095;
        public static int realTimeText = 2131231100;
        public static int reducedSumText = 2131231102;
        public static int resultContainer = 2131231104;
        public static int saveButton = 2131231112;
        public static int settingsAutoModeSwitch = 2131231136;
        public static int settingsButton = 2131231137;
        public static int settingsTitle = 2131231138;
        public static int testButton = 2131231191;
        public static int timeText = 2131231209;
        public static int totalSumText = 2131231216;
        public static int wordInput = 2131231244;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_calendar = 2131427356;
        public static int activity_letter_calculator = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_settings = 2131427359;
        public static int item_match = 2131427378;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Timer9090 = 2131821169;

        private style() {
        }
    }
}
