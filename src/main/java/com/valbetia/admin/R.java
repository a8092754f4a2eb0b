package com.valbetia.admin;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background_color = 0x7f05001d;
        public static int background_gray = 0x7f050020;
        public static int button_blue = 0x7f050029;
        public static int button_blue_pressed = 0x7f05002a;
        public static int card_background = 0x7f05002f;
        public static int card_orange = 0x7f050030;
        public static int dark_gray = 0x7f050035;
        public static int dark_purple = 0x7f050036;
        public static int gray = 0x7f050065;
        public static int light_gray = 0x7f050068;
        public static int light_purple = 0x7f050069;
        public static int primary_blue = 0x7f0502dc;
        public static int primary_blue_dark = 0x7f0502dd;
        public static int primary_blue_light = 0x7f0502de;
        public static int primary_color = 0x7f0502df;
        public static int primary_green = 0x7f0502e2;
        public static int primary_purple = 0x7f0502e5;
        public static int status_bar_color = 0x7f0502f0;
        public static int text_black = 0x7f0502f7;
        public static int text_gray = 0x7f0502f8;
        public static int text_green = 0x7f0502f9;
        public static int text_red = 0x7f0502fa;
        public static int white = 0x7f0502ff;
    }

    public static final class dimen {
        private dimen() {}

        public static int button_corner_radius = 0x7f060052;
        public static int button_elevation = 0x7f060053;
        public static int button_height = 0x7f060054;
        public static int button_margin = 0x7f060055;
        public static int card_corner_radius = 0x7f060056;
        public static int card_elevation = 0x7f060057;
        public static int card_margin = 0x7f060058;
        public static int card_padding = 0x7f060059;
        public static int header_height = 0x7f06009c;
        public static int header_height_default = 0x7f06009d;
        public static int header_padding = 0x7f06009e;
        public static int margin_large = 0x7f060226;
        public static int margin_medium = 0x7f060227;
        public static int margin_small = 0x7f060228;
        public static int margin_xlarge = 0x7f060229;
        public static int text_size_button = 0x7f060323;
        public static int text_size_large = 0x7f060324;
        public static int text_size_medium = 0x7f060325;
        public static int text_size_small = 0x7f060326;
        public static int text_size_title = 0x7f060327;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_button_blue = 0x7f070079;
        public static int bg_button_red = 0x7f07007a;
        public static int bg_fab_red = 0x7f07007b;
        public static int bg_input = 0x7f07007c;
        public static int bg_input_light = 0x7f07007d;
        public static int bg_profile_circle = 0x7f07007e;
        public static int bg_search = 0x7f07007f;
        public static int border_black = 0x7f070080;
        public static int border_cell = 0x7f070081;
        public static int button_3d_style = 0x7f07008a;
        public static int button_blue_selector = 0x7f07008b;
        public static int card_gradient_background = 0x7f07008c;
        public static int card_gradient_telegram = 0x7f07008d;
        public static int card_gradient_viber = 0x7f07008e;
        public static int divider_gray = 0x7f070094;
        public static int dots_pattern = 0x7f070095;
        public static int header_gradient_background = 0x7f070096;
        public static int ic_add = 0x7f070097;
        public static int ic_add_circle = 0x7f070098;
        public static int ic_back = 0x7f07009a;
        public static int ic_bar_chart = 0x7f07009b;
        public static int ic_calendar = 0x7f07009c;
        public static int ic_clipboard = 0x7f0700a4;
        public static int ic_contacts = 0x7f0700a6;
        public static int ic_copy = 0x7f0700a7;
        public static int ic_delete = 0x7f0700a8;
        public static int ic_edit = 0x7f0700a9;
        public static int ic_help = 0x7f0700aa;
        public static int ic_launcher_background = 0x7f0700ac;
        public static int ic_menu = 0x7f0700b0;
        public static int ic_note = 0x7f0700b5;
        public static int ic_paste = 0x7f0700b6;
        public static int ic_profile = 0x7f0700b7;
        public static int ic_save = 0x7f0700b8;
        public static int ic_search = 0x7f0700b9;
        public static int ic_settings = 0x7f0700bb;
        public static int number_3d_item = 0x7f070105;
        public static int pattern_text_background = 0x7f070106;
        public static int toggle_switch_thumb = 0x7f070108;
        public static int toggle_switch_track = 0x7f070109;
        public static int back = 0x7f07010a;
    }

    public static final class id {
        private id() {}

        public static int blocked_numbers_container = 0x7f08005f;
        public static int btnActivate = 0x7f080066;
        public static int btnAdd = 0x7f080067;
        public static int btnAddMessage = 0x7f080068;
        public static int btnCancel = 0x7f080069;
        public static int btnChangePassword = 0x7f08006a;
        public static int btnClear = 0x7f08006b;
        public static int btnCloseNumber = 0x7f08006c;
        public static int btnCopy = 0x7f08006d;
        public static int btnCopyDeviceId = 0x7f08006e;
        public static int btnDateFilter = 0x7f08006f;
        public static int btnDelete = 0x7f080070;
        public static int btnDeleteAudit = 0x7f080071;
        public static int btnEdit = 0x7f080072;
        public static int btnEveningEnd = 0x7f080073;
        public static int btnEveningStart = 0x7f080074;
        public static int btnFinance = 0x7f080075;
        public static int btnGenerate = 0x7f080076;
        public static int btnGenerateBulk = 0x7f080077;
        public static int btnInventory = 0x7f080078;
        public static int btnMorningEnd = 0x7f080079;
        public static int btnMorningStart = 0x7f08007a;
        public static int btnOutputNumber = 0x7f08007b;
        public static int btnPaste = 0x7f08007c;
        public static int btnReports = 0x7f08007d;
        public static int btnReset = 0x7f08007e;
        public static int btnSales = 0x7f08007f;
        public static int btnSalesTime = 0x7f080080;
        public static int btnSave = 0x7f080081;
        public static int btnSettings = 0x7f080082;
        public static int btnSubmit = 0x7f080083;
        public static int btnTemplate1 = 0x7f080084;
        public static int btnTemplate2 = 0x7f080085;
        public static int btnTemplate3 = 0x7f080086;
        public static int btnTopNumberClose = 0x7f080087;
        public static int btnUsers = 0x7f080088;
        public static int btnViberContact = 0x7f080089;
        public static int btnVoucherAudit = 0x7f08008a;
        public static int btnWinningNumbers = 0x7f08008b;
        public static int card = 0x7f080090;
        public static int cardContainer = 0x7f080091;
        public static int cardRoot = 0x7f080092;
        public static int cardTelegram = 0x7f080093;
        public static int cardViber = 0x7f080094;
        public static int compose_view = 0x7f0800a8;
        public static int etCommission = 0x7f0800e5;
        public static int etDeviceId = 0x7f0800e6;
        public static int etEditName = 0x7f0800e7;
        public static int etEditRate = 0x7f0800e8;
        public static int etLicenseKey = 0x7f0800e9;
        public static int etMultiplier = 0x7f0800ea;
        public static int etName = 0x7f0800eb;
        public static int etNameFilter = 0x7f0800ec;
        public static int etNeighborMultiplier = 0x7f0800ed;
        public static int etPasteArea = 0x7f0800ee;
        public static int etPattern = 0x7f0800ef;
        public static int etRaw = 0x7f0800f0;
        public static int etValid = 0x7f0800f1;
        public static int etValidity = 0x7f0800f2;
        public static int fab = 0x7f0800f6;
        public static int fabAdd = 0x7f0800f7;
        public static int fabSave = 0x7f0800f8;
        public static int header = 0x7f080112;
        public static int headerActions = 0x7f080113;
        public static int ivAddEntry = 0x7f08012d;
        public static int ivAddItem = 0x7f08012e;
        public static int ivBack = 0x7f08012f;
        public static int ivCalendar = 0x7f080130;
        public static int ivClipboard = 0x7f080131;
        public static int ivContacts = 0x7f080132;
        public static int ivCopyVoucher = 0x7f080133;
        public static int ivPaste = 0x7f080134;
        public static int ivProfile = 0x7f080135;
        public static int ivSettings = 0x7f080136;
        public static int llCommissionInfo = 0x7f080143;
        public static int llEntriesContainer = 0x7f080144;
        public static int recyclerKeys = 0x7f0801bc;
        public static int recyclerView = 0x7f0801bd;
        public static int rvAllVouchers = 0x7f0801c6;
        public static int rvAuditEntries = 0x7f0801c7;
        public static int rvCommissions = 0x7f0801c8;
        public static int rvDebts = 0x7f0801c9;
        public static int rvDetail = 0x7f0801ca;
        public static int rvNumbers = 0x7f0801cb;
        public static int rvVouchers = 0x7f0801cc;
        public static int spinnerSalesTime = 0x7f0801f5;
        public static int switchEvening = 0x7f08020b;
        public static int switchLifetime = 0x7f08020c;
        public static int switchMorning = 0x7f08020d;
        public static int tabLayout = 0x7f08020e;
        public static int tvAmount = 0x7f08023d;
        public static int tvAuditCommission = 0x7f08023e;
        public static int tvAuditNewValue = 0x7f08023f;
        public static int tvAuditOldValue = 0x7f080240;
        public static int tvAuditSubmissionIndex = 0x7f080241;
        public static int tvAuditTimestamp = 0x7f080242;
        public static int tvAuditType = 0x7f080243;
        public static int tvBlockedLine = 0x7f080244;
        public static int tvCommission = 0x7f080245;
        public static int tvCommissionInfo = 0x7f080246;
        public static int tvCommissionLabel = 0x7f080247;
        public static int tvCommissionName = 0x7f080248;
        public static int tvCommissionValue = 0x7f080249;
        public static int tvCount = 0x7f08024a;
        public static int tvDate = 0x7f08024b;
        public static int tvDateTitle = 0x7f08024c;
        public static int tvDebt = 0x7f08024d;
        public static int tvDeviceId = 0x7f08024e;
        public static int tvDialogTitle = 0x7f08024f;
        public static int tvEmpty = 0x7f080250;
        public static int tvError = 0x7f080251;
        public static int tvEveningStatus = 0x7f080252;
        public static int tvHeaderAmt = 0x7f080253;
        public static int tvHeaderDate = 0x7f080254;
        public static int tvHeaderName = 0x7f080255;
        public static int tvHeaderNum = 0x7f080256;
        public static int tvId = 0x7f080257;
        public static int tvIndex = 0x7f080258;
        public static int tvKey = 0x7f080259;
        public static int tvLedger = 0x7f08025a;
        public static int tvLicenseInfo = 0x7f08025b;
        public static int tvLines = 0x7f08025c;
        public static int tvMorningStatus = 0x7f08025d;
        public static int tvMultiplier = 0x7f08025e;
        public static int tvName = 0x7f08025f;
        public static int tvNeighborMultiplier = 0x7f080260;
        public static int tvNet = 0x7f080261;
        public static int tvNetLabel = 0x7f080262;
        public static int tvNetValue = 0x7f080263;
        public static int tvNum = 0x7f080264;
        public static int tvNumber = 0x7f080265;
        public static int tvPasteHint = 0x7f080266;
        public static int tvPattern = 0x7f080267;
        public static int tvPhone1 = 0x7f080268;
        public static int tvPhone2 = 0x7f080269;
        public static int tvPreview = 0x7f08026a;
        public static int tvTimeOfDay = 0x7f08026b;
        public static int tvTitle = 0x7f08026c;
        public static int tvTotal = 0x7f08026d;
        public static int tvTotalLabel = 0x7f08026e;
        public static int tvTotalPayable = 0x7f08026f;
        public static int tvTotalReceivable = 0x7f080270;
        public static int tvTotalSales = 0x7f080271;
        public static int tvTotalValue = 0x7f080272;
        public static int tvTotals = 0x7f080273;
        public static int tvType = 0x7f080274;
        public static int tvVoucher = 0x7f080275;
        public static int tvVoucherCommission = 0x7f080276;
        public static int tvVoucherDate = 0x7f080277;
        public static int tvVoucherName = 0x7f080278;
        public static int tvVoucherNet = 0x7f080279;
        public static int tvVoucherNo = 0x7f08027a;
        public static int tvVoucherTotal = 0x7f08027b;
        public static int viewPager = 0x7f080283;
        public static int voucherRoot = 0x7f08028c;
    }

    public static final class layout {
        private layout() {}

        public static int activity_add_commission = 0x7f0b001c;
        public static int activity_add_sales_time = 0x7f0b001d;
        public static int activity_all_vouchers = 0x7f0b001e;
        public static int activity_close_number = 0x7f0b001f;
        public static int activity_commission = 0x7f0b0020;
        public static int activity_contacts = 0x7f0b0021;
        public static int activity_copy_guide = 0x7f0b0022;
        public static int activity_custom_copy_paste = 0x7f0b0023;
        public static int activity_debt_list = 0x7f0b0024;
        public static int activity_license_activation = 0x7f0b0025;
        public static int activity_license_generator = 0x7f0b0026;
        public static int activity_main = 0x7f0b0027;
        public static int activity_number_list = 0x7f0b0028;
        public static int activity_paste = 0x7f0b0029;
        public static int activity_sales_time = 0x7f0b002a;
        public static int activity_seller_main = 0x7f0b002b;
        public static int activity_seller_settings = 0x7f0b002c;
        public static int activity_settings = 0x7f0b002d;
        public static int activity_top_close_number = 0x7f0b002e;
        public static int activity_top_number = 0x7f0b002f;
        public static int activity_voucher_audit = 0x7f0b0030;
        public static int activity_voucher_detail = 0x7f0b0031;
        public static int activity_voucher_list = 0x7f0b0032;
        public static int dialog_blocked_numbers = 0x7f0b0043;
        public static int dialog_contacts = 0x7f0b0044;
        public static int dialog_edit_commission = 0x7f0b0045;
        public static int dialog_generate_key = 0x7f0b0046;
        public static int dialog_paste_preview = 0x7f0b0047;
        public static int fragment_pattern_list = 0x7f0b0048;
        public static int item_audit_entry = 0x7f0b004b;
        public static int item_blocked_number = 0x7f0b004c;
        public static int item_broker_number_row = 0x7f0b004d;
        public static int item_close_number = 0x7f0b004e;
        public static int item_commission = 0x7f0b004f;
        public static int item_debt = 0x7f0b0050;
        public static int item_license_key = 0x7f0b0051;
        public static int item_number_3d = 0x7f0b0052;
        public static int item_number_row = 0x7f0b0053;
        public static int item_pattern_card = 0x7f0b0054;
        public static int item_sales_time = 0x7f0b0055;
        public static int item_voucher_card = 0x7f0b0056;
        public static int item_voucher_list_row = 0x7f0b0057;
        public static int voucher_image_layout = 0x7f0b0095;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        public static int promax_ic_launcher = 0x7f0d0003;
        public static int promax_ic_launcher_background = 0x7f0d0004;
        public static int promax_ic_launcher_foreground = 0x7f0d0005;
        public static int promax_ic_launcher_monochrome = 0x7f0d0006;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f001c;
        public static int ledger_excel = 0x7f0f001d;
        public static int ledger_sort_by_amount = 0x7f0f001e;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f10000b;
        public static int CardStyle = 0x7f100120;
        public static int CommissionGridInfo = 0x7f100124;
        public static int CommissionGridLabel = 0x7f100125;
        public static int CommissionGridValue = 0x7f100126;
        public static int DashboardButtonStyle = 0x7f100127;
        public static int DateTextStyle = 0x7f100128;
        public static int HeaderStyle = 0x7f10012c;
        public static int HeaderTextStyle = 0x7f10012d;
        public static int Number3DItemStyle = 0x7f100142;
        public static int Settings3DButtonStyle = 0x7f100162;
        public static int SummaryLabelStyle = 0x7f1001a1;
        public static int SummaryValueStyle = 0x7f1001a2;
        public static int TimeButtonStyle = 0x7f1002f3;
        public static int TimePickerCardStyle = 0x7f1002f4;
        public static int ToggleSwitchStyle = 0x7f1002f5;
        public static int VoucherFooterText = 0x7f1002f6;
        public static int VoucherTableCell = 0x7f1002f7;
        public static int VoucherTableHeader = 0x7f1002f8;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
