/*
 * Holds view ids in static fields, grouped under the class names in the section comments. Most
 * fields hold the R.id of the same name. Sixteen do not: the fourteen digit-cell fields, which
 * name idSpinner0..6; flipmeterControls, which repeats flipmeter; and idTitleText, which holds
 * idTechTitleText. The fields are not final, so an assignment elsewhere changes what every later
 * findViewById with that field looks up.
 */
package app.ui.panels;

import elletra.taxidriver.R;

/**
 * View ids that the activities, the panels and the service's floating widget look up with
 * findViewById. Each field holds the id of the same name.
 */
public abstract class ResourceIdsOne {
    // ActivityDetect
    public static int idServerList = R.id.idServerList;
    public static int logoImage = R.id.logoImage;
    public static int openTaxometerButton = R.id.openTaxometerButton;
    public static int retryButton = R.id.retryButton;
    public static int statusText = R.id.statusText;

    // ActivityMain
    public static int idAccidentButton = R.id.idAccidentButton;
    /**
     * From here to the end, every field is a same-name id unless its group comment or a note below
     * says otherwise.
     */
    public static int idButtonLeft = R.id.idButtonLeft;
    public static int idButtonRight = R.id.idButtonRight;
    public static int idErrorDismissButton = R.id.idErrorDismissButton;
    public static int idFakeGpsOk = R.id.idFakeGpsOk;
    public static int idMarkerButton = R.id.idMarkerButton;
    public static int idMarkerNote = R.id.idMarkerNote;
    public static int idMenuIcon = R.id.idMenuIcon;
    public static int idNightModeLabel = R.id.idNightModeLabel;
    public static int idNightModeToggle = R.id.idNightModeToggle;
    public static int idOnlineIcon = R.id.idOnlineIcon;
    public static int idParkingsLabel = R.id.idParkingsLabel;
    public static int idParkingsToggle = R.id.idParkingsToggle;
    public static int idSosButton = R.id.idSosButton;
    public static int idStatusIcon = R.id.idStatusIcon;
    public static int idTechButton = R.id.idTechButton;
    public static int idTechMessage = R.id.idTechMessage;
    public static int idTechOverlay = R.id.idTechOverlay;
    public static int idTechText = R.id.idTechText;
    public static int idZonesLabel = R.id.idZonesLabel;
    public static int idZonesToggle = R.id.idZonesToggle;

    // ActivityProfile
    public static int idAutoImage = R.id.idAutoImage;
    public static int idCarSelectedView = R.id.idCarSelectedView;
    public static int idPasp1Image = R.id.idPasp1Image;
    public static int idPasp2Image = R.id.idPasp2Image;
    public static int idPasp3Image = R.id.idPasp3Image;
    public static int idPhotoImage = R.id.idPhotoImage;
    public static int idScrollRoot = R.id.idScrollRoot;
    public static int idStepIndicator1 = R.id.idStepIndicator1;
    public static int idStepIndicator2 = R.id.idStepIndicator2;
    public static int idStepIndicator3 = R.id.idStepIndicator3;
    public static int idStepPanel1 = R.id.idStepPanel1;
    public static int idStepPanel2 = R.id.idStepPanel2;
    public static int idStepPanel3 = R.id.idStepPanel3;
    public static int idTpass1Image = R.id.idTpass1Image;
    public static int idTpass2Image = R.id.idTpass2Image;
    public static int idVudo1Image = R.id.idVudo1Image;
    public static int idVudo2Image = R.id.idVudo2Image;

    // BalancePanel
    public static int balanceFrame = R.id.balanceFrame;
    public static int balanceHeader = R.id.balanceHeader;
    public static int balanceLabel = R.id.balanceLabel;
    public static int balanceList = R.id.balanceList;
    public static int balanceText = R.id.balanceText;

    // BaseActivity
    public static int connectionIcon = R.id.connectionIcon;
    public static int dispatchIcon = R.id.dispatchIcon;
    public static int gpsIcon = R.id.gpsIcon;
    public static int gpsText = R.id.gpsText;
    public static int statusIcon = R.id.statusIcon;
    public static int tariffIdText = R.id.tariffIdText;
    public static int titleText = R.id.titleText;

    // CarListPanel
    public static int idFrame = R.id.idFrame;
    public static int idList = R.id.idList;

    // ExtraPanel
    public static int extraPanel = R.id.extraPanel;

    // ExtrasPanel
    public static int idExtrasFrame = R.id.idExtrasFrame;
    public static int idExtrasList = R.id.idExtrasList;

    // NotificationService. The seven *Digits cells are the cells of the widget's Flipmeter
    // (layout flipmeter, idSpinner0 = the ones place), which the service only resizes: five big
    // (places 4..0) and two small (places 5 and 6).
    public static int actionDigits = R.id.idSpinner1;
    public static int actionFare = R.id.actionFare;
    public static int allTime = R.id.allTime;
    public static int allTimeRow = R.id.allTimeRow;
    public static int cashFare = R.id.cashFare;
    public static int checkClose = R.id.checkClose;
    public static int checkFrame = R.id.checkFrame;
    /**
     * costDigits is idSpinner4, the highest big place: in a five-digit number such as 12345 that
     * place is the 1, while distanceDigits (idSpinner0) is the place of the 5.
     */
    public static int costDigits = R.id.idSpinner4;
    public static int currency = R.id.currency;
    public static int discount = R.id.discount;
    public static int distance = R.id.distance;
    /**
     * The field names do not change which cell is looked up; each of these fields is simply one
     * idSpinnerN.
     */
    public static int distanceDigits = R.id.idSpinner0;
    public static int distanceRow = R.id.distanceRow;
    /**
     * landingDigits is idSpinner3, the big cell next below costDigits.
     */
    public static int landingDigits = R.id.idSpinner3;
    public static int menuToggle = R.id.menuToggle;
    public static int meter = R.id.meter;
    public static int online = R.id.online;
    public static int openApp = R.id.openApp;
    public static int optionFare = R.id.optionFare;
    public static int parkBusy = R.id.parkBusy;
    public static int parkCoffee = R.id.parkCoffee;
    public static int parkHome = R.id.parkHome;
    public static int parkings = R.id.parkings;
    public static int parkReady = R.id.parkReady;
    public static int parkUncoffee = R.id.parkUncoffee;
    public static int roadTime = R.id.roadTime;
    /**
     * roadTimeDigits (idSpinner5) and waitTimeDigits (idSpinner6) are the two small cells, places
     * 5 and 6; the other five Digits fields are the big ones.
     */
    public static int roadTimeDigits = R.id.idSpinner5;
    public static int roadTimeRow = R.id.roadTimeRow;
    public static int speed = R.id.speed;
    public static int speedRow = R.id.speedRow;
    public static int sum = R.id.sum;
    public static int taxometer = R.id.taxometer;
    public static int taxoPause = R.id.taxoPause;
    public static int taxoReset = R.id.taxoReset;
    public static int taxoStart = R.id.taxoStart;
    public static int taxoStop = R.id.taxoStop;
    public static int waitingFare = R.id.waitingFare;
    public static int waitTime = R.id.waitTime;
    public static int waitTimeDigits = R.id.idSpinner6;
    public static int waitTimeRow = R.id.waitTimeRow;
    /**
     * zoneDigits is idSpinner2; with it the seven Digits fields cover idSpinner0..6 exactly once:
     * distance 0, action 1, zone 2, landing 3, cost 4, roadTime 5, waitTime 6.
     */
    public static int zoneDigits = R.id.idSpinner2;
    public static int zoneFare = R.id.zoneFare;

    // StatsPanel2
    public static int idCityIdText = R.id.idCityIdText;
    public static int idCurrentDistance = R.id.idCurrentDistance;
    public static int idCurrentOrderText = R.id.idCurrentOrderText;
    public static int idCurrentPickup = R.id.idCurrentPickup;
    public static int idCurrentRideTime = R.id.idCurrentRideTime;
    public static int idCurrentStatus = R.id.idCurrentStatus;
    public static int idCurrentTariff = R.id.idCurrentTariff;
    public static int idOrderNumberText = R.id.idOrderNumberText;
    public static int idStatsFrame = R.id.idStatsFrame;
    public static int idStatsLayout = R.id.idStatsLayout;
    public static int idSummaryBaseFare = R.id.idSummaryBaseFare;
    public static int idSummaryCost = R.id.idSummaryCost;
    public static int idSummaryDistance = R.id.idSummaryDistance;
    public static int idSummaryPickup = R.id.idSummaryPickup;
    public static int idSummaryRideTime = R.id.idSummaryRideTime;
    public static int idSummaryStatus = R.id.idSummaryStatus;

    // TariffPanel
    public static int tariffDisableButton = R.id.tariffDisableButton;
    public static int tariffEnableButton = R.id.tariffEnableButton;
    public static int tariffHeader = R.id.tariffHeader;
    public static int tariffList = R.id.tariffList;
    public static int tariffPanel = R.id.tariffPanel;
    public static int tariffTitle = R.id.tariffTitle;

    // TaximeterPanel. flipmeter and flipmeterControls are one Flipmeter, which holds the meter
    // buttons and labels; the seven *Spinner cells are its digit cells, as for the widget.
    public static int addCostButton = R.id.addCostButton;
    public static int bnOneText = R.id.bnOneText;
    public static int bnSpecialText = R.id.bnSpecialText;
    public static int bonusText = R.id.bonusText;
    /**
     * The spinner fields map onto the same cells: cents 0, decimals 1, units 2, tens 3, hundreds
     * 4, smallSpinnerA 5, smallSpinnerB 6, each idSpinner once. So centsSpinner and the widget's
     * distanceDigits share an id, and each lookup finds whichever view carries it in the root it
     * searches.
     */
    public static int centsSpinner = R.id.idSpinner0;
    public static int cityText = R.id.cityText;
    public static int cityTitle = R.id.cityTitle;
    public static int cityZoneText = R.id.cityZoneText;
    public static int currencyText = R.id.currencyText;
    public static int decimalsSpinner = R.id.idSpinner1;
    public static int distanceText = R.id.distanceText;
    public static int extraText = R.id.extraText;
    public static int flipmeter = R.id.flipmeter;
    /**
     * flipmeterControls holds the same id as flipmeter, so both find the one Flipmeter view;
     * changing only one of the two fields would split them.
     */
    public static int flipmeterControls = R.id.flipmeter;
    public static int freeCostText = R.id.freeCostText;
    /**
     * hundredsSpinner is idSpinner4, the highest big place.
     */
    public static int hundredsSpinner = R.id.idSpinner4;
    public static int openTaxoButton = R.id.openTaxoButton;
    public static int outCityText = R.id.outCityText;
    public static int resumeButton = R.id.resumeButton;
    public static int roadCostText = R.id.roadCostText;
    /**
     * smallSpinnerA and smallSpinnerB are places 5 and 6, the two small cells.
     */
    public static int smallSpinnerA = R.id.idSpinner5;
    public static int smallSpinnerB = R.id.idSpinner6;
    public static int startButton = R.id.startButton;
    public static int stopButton = R.id.stopButton;
    public static int tariffText = R.id.tariffText;
    public static int taximeterPanel = R.id.taximeterPanel;
    /**
     * The fields run in alphabetical order, not place order: tensSpinner (idSpinner3) comes after
     * hundredsSpinner (4), and unitsSpinner (2) comes later still.
     */
    public static int tensSpinner = R.id.idSpinner3;
    public static int ticketText = R.id.ticketText;
    public static int timerText = R.id.timerText;
    public static int totalCostText = R.id.totalCostText;
    public static int totalTimeRow = R.id.totalTimeRow;
    public static int unitsSpinner = R.id.idSpinner2;
    public static int waitCostText = R.id.waitCostText;
    public static int waitRow = R.id.waitRow;
    public static int zagorodButton = R.id.zagorodButton;
    public static int zagorodZoneText = R.id.zagorodZoneText;

    // TechPhotoPanel. Its title has its own id: ChatPanel's title, in the same main layout,
    // is ViewIds.idTitleText.
    public static int idPhoto1Text = R.id.idPhoto1Text;
    public static int idPhoto2Text = R.id.idPhoto2Text;
    public static int idPhoto3Text = R.id.idPhoto3Text;
    public static int idPhoto4Text = R.id.idPhoto4Text;
    public static int idPhoto5Text = R.id.idPhoto5Text;
    public static int idPhoto6Text = R.id.idPhoto6Text;
    public static int idPhoto7Text = R.id.idPhoto7Text;
    public static int idTechCaptureButton = R.id.idTechCaptureButton;
    public static int idTechFrame = R.id.idTechFrame;
    public static int idTechHelpButton = R.id.idTechHelpButton;
    public static int idTechSendButton = R.id.idTechSendButton;
    /**
     * findViewById goes by the value, not the field name: this field finds the view with id
     * idTechTitleText.
     */
    public static int idTitleText = R.id.idTechTitleText;

    // WebHolderPanel
    public static int idCloseButton = R.id.idCloseButton;
    /**
     * The web panel's fields are plain same-name ids again, the last group in the class.
     */
    public static int idWebFrame = R.id.idWebFrame;
    public static int idWebTitle = R.id.idWebTitle;
    public static int idWebView = R.id.idWebView;
}
