/*
 * Holds four JSON documents as string literals in public static fields, with no code here that
 * parses, loads or sends them. CONFIG_DATA is a flat object of integer settings. CREATIVE_DATA
 * nests app details, SDK app configs and creative entries. APP_UPDATE_DATA2 and APP_UPDATE_DATA
 * share one shape made of three app lists. The fields share no state and need no call order: each
 * is built once when the class initializes and keeps that value unless some code assigns it, since
 * none is final. Any reader must parse the text itself and map the keys onto its own model.
 */
package com.transsion.appupdate.database;

/**
 * Used only through its static fields. It declares no methods or instance fields, so an instance
 * made with the implicit public constructor carries nothing.
 */
public class SimulatedData {



    /**
     * A single flat object with nine keys, every value an integer and none nested. Five keys end
     * in Interval, and three hold counts or a step. The text gives no units for the intervals, so
     * whatever reads them decides their meaning. Reordering the keys changes nothing for a JSON
     * parser. Adding a key here does nothing unless the reading model also maps it.
     */
    public static String CONFIG_DATA = "{\"apkMaxDownloadCount\":3,\"checkStep\":5," +
            "\"imgMaxDownloadCount\":2," +
            "\"isTMSOpen\":1," +
            "\"reqAppUpdateInterval\":600,\"reqCmdInterval\":6000," +
            "\"reqCreativeServerInterval\":90," +
            "\"reqServerInterval\":60,\"trackerReportInterval\":180}";

    /**
     * One object with four keys: appDetailInfos, sdkAppConfigs and creativeInfos each hold one
     * entry, and invalidCreativeIDs is an empty array. The Java escape \\\\/ puts \\/ into the
     * text, so a JSON parser yields URL values with a backslash kept before each slash.
     * impressionTracker and pidList are strings whose contents look like arrays, so getting their
     * elements needs a second parse. Image ids here are numbers, while the update lists below use
     * string ids. The entry has both creativeId and creativeIndex.creativeID, two keys that differ
     * in case. The non-ASCII text needs the source compiled with a matching file encoding.
     */
    public static String CREATIVE_DATA = "{\"appDetailInfos\":" +
            "[{\"publishTime\":1538107200000,\"images\":[{\"id\":0,\"url\":" +
            "\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\" +
            "/b1982f4c-0249-46a2-b1bf-37cd766228bc.png\",\"md5\":\"ec55594de25ea7db" +
            "f1e765070739fb50\"}],\"website\":\"http:\\\\/\\\\/ads.example\\\\/\"" +
            ",\"apkName\":\"SuperVPN\",\"downloadUrl\":\"http:\\\\/\\\\/cdn-a.exam" +
            "ple\\\\/tms2-0_test\\\\/apk\\\\/f27e93af-373d-48cf-be3f-f853c89ff2da.apk\"" +
            ",\"icon\":{\"id\":0,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test" +
            "\\\\/image\\\\/4b18628f-4e8a-44e8-b3c3-ab3d923c5516.png\",\"md5\":\"a4245401fa4b1f0ecdd183903bf1e6a5\"},\"description\":\"完整描述\",\"versionName\":\"4.4\",\"title\":\"标题\",\"versionCode\":36,\"apkScreenshotImgList\":[{\"id\":0,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/cfc1b7f0-6be7-49c5-b95e-cfa749c99a33.jpg\",\"md5\":\"748e315396dbe5d67f00ccd48f2beec6\"},{\"id\":1,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/1162e9de-5f8d-4d0b-b3c2-3f3428922b49.png\",\"md5\":\"7ea4a982b308f00f2b1f430bbfc5b95d\"}],\"size\":2319,\"phone\":\"1111111111111111\",\"releasePhase\":2,\"whatNew\":\"What's new?What's new?What's new?What's new?What's new?What's new?\",\"appId\":4,\"pkgName\":\"com.sample.FreeVPN\",\"subDescription\":\"描述\",\"category\":3,\"email\":\"ad@mail.example\",\"md5\":\"9de8f05738dc0e9852bcff4b24d3dc5a\",\"policy\":\"http:\\\\/\\\\/news.example\\\\/detail?newsId=1119835\"}],\"sdkAppConfigs\":[{\"sdkAppID\":{\"pkgName\":\"com.android.tmssdk.demo\",\"signSha1\":\"4819d1569bd064ad339461737932fb761c1be177\",\"codeVersion\":0},\"type\":1,\"permissionList\":\"silentInstall\",\"pidList\":\"[7, 8]\"}],\"creativeInfos\":[{\"impressionTracker\":\"[\\\"https:\\\\/\\\\/www.baidu.com\\\\/\\\",\\\"https:\\\\/\\\\/www.baidu.com\\\\/\\\"]\",\"creativeIndex\":{\"creativeID\":5,\"creativeVersion\":1538212726000},\"rating\":\"是是是\",\"showUrl\":\"https:\\\\/\\\\/www.baidu.com\\\\/\",\"anonymousTitle\":\"是是是\",\"callToAction\":\"aa\",\"subTitle\":\"168彩票安卓版\",\"grayStartTime\":\"00:00\",\"price\":\"￥12\",\"appId\":4,\"screenShot\":[{\"id\":0,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/5caa33e7-931e-4b5b-875b-c5a90cdbc22d.jpg\",\"md5\":\"2807ffc3a1d3402ce9935dc7e72e3f86\"},{\"id\":1,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/a5299374-975e-461d-ada8-c371da6374e5.jpg\",\"md5\":\"f57dcf328cdceef50284d5363f91b101\"}],\"logo\":{\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/b624c226-d477-48ea-8156-ebe5c5aff573.jpg\",\"md5\":\"6968ee638d8d2acfb7f7f90ed00724b7\"},\"brand\":\"self\",\"likes\":30,\"creativeName\":\"168彩票安卓版\",\"images\":[{\"id\":0,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/45e614c1-9259-46b6-9855-64837d8f0aca.jpg\",\"md5\":\"961aeff5cb7a6f51384cf56aaa63f301\"},{\"id\":1,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/4e9f7c2f-2d72-45fb-a18b-8b5426101c1b.jpg\",\"md5\":\"19117f79e805299b721f11af40d76d80\"},{\"id\":2,\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/b12328f8-8b74-4926-9c2d-59044f6f9bd1.jpg\",\"md5\":\"36399d3d7ceb28f1590b69fca755fdc9\"}],\"campaignId\":5,\"weight\":5000,\"whitelist\":\"all\",\"phone\":\"555 0100\",\"frequencyLimitCount\":0,\"subDescription\":\"Description2 Description2 Description2\",\"isDownloadSilent\":0,\"openBrowser\":\"\",\"creativeVersion\":1538212726000,\"isInstallSilent\":0,\"icon\":{\"url\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/image\\\\/142174b2-47fb-495b-9292-2e6c4d3de45d.jpg\",\"md5\":\"cff663a5047bc1e9c7be2d7d5dd7d39b\"},\"description\":\"168彩票安卓版是一款手机彩票购买软件，界面美观彩种丰富，可随时随地一键购彩，查看彩票详情，及时推送开奖结果，中奖*时间知晓，让你玩得开心，让你精准选号，各种最新的功能，充值快捷投注方便\",\"title\":\"168彩票安卓版\",\"creativeId\":5,\"network\":\"other,2g,3g,4g,wifi\",\"apkUrl\":\"http:\\\\/\\\\/cdn-a.example\\\\/tms2-0_test\\\\/apk\\\\/421607ee-8b13-48be-aa1f-2f9d2aaf3958.apk\",\"validEndTime\":1538069897000,\"anonymousIcon\":{\"url\":\"\",\"md5\":\"\"},\"preCache\":0,\"conversion\":70,\"address\":\"示例市示例区 示例路1号\",\"extention\":\"Extensing Extensing Extensing\",\"validStartTime\":1538069897000,\"salePrice\":\"￥12\",\"grayEndTime\":\"00:00\",\"clickThroughUrl\":\"http:\\\\/\\\\/test-console.example:90\\\\/tms2-web\\\\/index.html#\\\\/tms\\\\/io\\\\/3\\\\/campaign\\\\/5\\\\/creatives\\\\/5\\\\/edit\",\"creativeType\":1,\"instruction\":\"\",\"frequencyType\":0}],\"invalidCreativeIDs\":[]}";

    /**
     * Uses the same three top-level arrays as APP_UPDATE_DATA (recommendAppInfos, silentAppInfos
     * and upgradeAppInfos) but is written on one line, with one, two and two entries. appId runs
     * from 1 to 5 across the lists with no repeats, and each entry has its own pkgName. Every
     * apkUrl and every top-level md5 value is identical. Those md5 values are 32 hex digits. The
     * icon and image url fields hold values such as url1 with no scheme or host. Slashes are not
     * escaped, so the apkUrl values parse exactly as written.
     */
    public static String APP_UPDATE_DATA2 = "{\"recommendAppInfos\":[{\"apkUrl\":\"http://cdn-a.example/tms2-0_test/apk/0531602c-58a1-446c-9f1a-0bc2df3f681d.apk\",\"appId\":1,\"category\":\"app\",\"email\":\"1@support.example\",\"fullDescription\":\"weather 3.0\",\"icon\":{\"id\":\"img1\",\"md5\":\"md51\",\"url\":\"url1\"},\"imgList\":[{\"id\":\"img4\",\"md5\":\"md54\",\"url\":\"url4\"},{\"id\":\"img5\",\"md5\":\"md55\",\"url\":\"url5\"}],\"md5\":\"e3bcef5b464c7304018143d29bb2a4a9\",\"phone\":\"12345678901\",\"pkgName\":\"com.rlk.weathers\",\"privacyPolicy\":\"policy\",\"screenshotImgList\":[{\"id\":\"img2\",\"md5\":\"md52\",\"url\":\"url2\"},{\"id\":\"img3\",\"md5\":\"md53\",\"url\":\"url3\"}],\"shortDescription\":\"weather app\",\"size\":7024,\"title\":\"weather\",\"updateInfo\":\"update info\",\"versionCode\":303,\"versionName\":\"3.0.3\",\"webSite\":\"http://www.baidu.com\"}],\"silentAppInfos\":[{\"apkUrl\":\"http://cdn-a.example/tms2-0_test/apk/0531602c-58a1-446c-9f1a-0bc2df3f681d.apk\",\"appId\":2,\"category\":\"app\",\"email\":\"1@support.example\",\"fullDescription\":\"cloud 1.0\",\"icon\":{\"id\":\"img6\",\"md5\":\"md56\",\"url\":\"url6\"},\"imgList\":[{\"id\":\"img9\",\"md5\":\"md59\",\"url\":\"url9\"},{\"id\":\"img10\",\"md5\":\"md510\",\"url\":\"url10\"}],\"md5\":\"e3bcef5b464c7304018143d29bb2a4a9\",\"phone\":\"12345678901\",\"pkgName\":\"com.rlk.cloud\",\"privacyPolicy\":\"policy\",\"screenshotImgList\":[{\"id\":\"img7\",\"md5\":\"md57\",\"url\":\"url7\"},{\"id\":\"img8\",\"md5\":\"md58\",\"url\":\"url8\"}],\"shortDescription\":\"cloud app\",\"size\":6024,\"title\":\"cloud\",\"updateInfo\":\"update info\",\"versionCode\":104,\"versionName\":\"1.0.4\",\"webSite\":\"http://www.baidu.com\"},{\"apkUrl\":\"http://cdn-a.example/tms2-0_test/apk/0531602c-58a1-446c-9f1a-0bc2df3f681d.apk\",\"appId\":3,\"category\":\"app\",\"email\":\"1@support.example\",\"fullDescription\":\"music 5.0\",\"icon\":{\"id\":\"img11\",\"md5\":\"md511\",\"url\":\"url11\"},\"imgList\":[{\"id\":\"img14\",\"md5\":\"md514\",\"url\":\"url14\"},{\"id\":\"img15\",\"md5\":\"md515\",\"url\":\"url15\"}],\"md5\":\"e3bcef5b464c7304018143d29bb2a4a9\",\"phone\":\"12345678901\",\"pkgName\":\"com.rlk.music\",\"privacyPolicy\":\"policy\",\"screenshotImgList\":[{\"id\":\"img12\",\"md5\":\"md512\",\"url\":\"url12\"},{\"id\":\"img13\",\"md5\":\"md513\",\"url\":\"url13\"}],\"shortDescription\":\"music app\",\"size\":7024,\"title\":\"music\",\"updateInfo\":\"update info\",\"versionCode\":503,\"versionName\":\"5.0.3\",\"webSite\":\"http://www.baidu.com\"}],\"upgradeAppInfos\":[{\"apkUrl\":\"http://cdn-a.example/tms2-0_test/apk/0531602c-58a1-446c-9f1a-0bc2df3f681d.apk\",\"appId\":4,\"category\":\"app\",\"email\":\"1@support.example\",\"fullDescription\":\"reader 4.0\",\"icon\":{\"id\":\"img16\",\"md5\":\"md516\",\"url\":\"url16\"},\"imgList\":[{\"id\":\"img19\",\"md5\":\"md519\",\"url\":\"url19\"},{\"id\":\"img20\",\"md5\":\"md520\",\"url\":\"url20\"}],\"md5\":\"e3bcef5b464c7304018143d29bb2a4a9\",\"phone\":\"12345678901\",\"pkgName\":\"com.rlk.reader\",\"privacyPolicy\":\"policy\",\"screenshotImgList\":[{\"id\":\"img17\",\"md5\":\"md517\",\"url\":\"url17\"},{\"id\":\"img18\",\"md5\":\"md518\",\"url\":\"url18\"}],\"shortDescription\":\"reader app\",\"size\":7024,\"title\":\"reader\",\"updateInfo\":\"update info\",\"versionCode\":403,\"versionName\":\"4.0.3\",\"webSite\":\"http://www.baidu.com\"},{\"apkUrl\":\"http://cdn-a.example/tms2-0_test/apk/0531602c-58a1-446c-9f1a-0bc2df3f681d.apk\",\"appId\":5,\"category\":\"app\",\"email\":\"1@support.example\",\"fullDescription\":\"facebook 11.0\",\"icon\":{\"id\":\"img21\",\"md5\":\"md521\",\"url\":\"url21\"},\"imgList\":[{\"id\":\"img24\",\"md5\":\"md524\",\"url\":\"url24\"},{\"id\":\"img25\",\"md5\":\"md525\",\"url\":\"url25\"}],\"md5\":\"e3bcef5b464c7304018143d29bb2a4a9\",\"phone\":\"12345678901\",\"pkgName\":\"com.fatana.facebook\",\"privacyPolicy\":\"policy\",\"screenshotImgList\":[{\"id\":\"img22\",\"md5\":\"md522\",\"url\":\"url22\"},{\"id\":\"img23\",\"md5\":\"md523\",\"url\":\"url23\"}],\"shortDescription\":\"facebook app\",\"size\":7024,\"title\":\"facebook\",\"updateInfo\":\"update info\",\"versionCode\":1103,\"versionName\":\"11.0.3\",\"webSite\":\"http://www.baidu.com\"}]}";

    /**
     * Pretty-printed with tabs and newlines and starting with a newline. JSON allows whitespace
     * before the value, so standard parsers accept it. It has two recommend entries, one silent
     * entry and one upgrade entry. Unlike APP_UPDATE_DATA2, entries repeat. appId 4 with package
     * com.example.demo.myapplication appears in both recommendAppInfos and upgradeAppInfos. The
     * silent entry, appId 2, uses the same package and apkUrl. So code keyed by package name sees
     * one app three times, and code keyed by appId sees appId 4 twice. The top-level md5 values
     * are 24 characters ending in ==, unlike the 32 hex digits in APP_UPDATE_DATA2, so a checksum
     * comparison must expect the format used.
     */
    public static String APP_UPDATE_DATA = "\n" +
            "{\n" +
            "\t\"recommendAppInfos\": [{\n" +
            "\t\t\"apkUrl\": \"http://cdn-b.example/app_updateTest/apk/1535423702774/MgzKeyguard.apk\",\n" +
            "\t\t\"appId\": 1,\n" +
            "\t\t\"category\": \"app\",\n" +
            "\t\t\"email\": \"1@support.example\",\n" +
            "\t\t\"fullDescription\": \"weather 3.0\",\n" +
            "\t\t\"icon\": {\n" +
            "\t\t\t\"id\": \"img1\",\n" +
            "\t\t\t\"md5\": \"md51\",\n" +
            "\t\t\t\"url\": \"http://cdn-b.example/app_updateTest/appIconImage/1535423701929.png\"\n" +
            "\t\t},\n" +
            "\t\t\"imgList\": [{\n" +
            "\t\t\t\"id\": \"img4\",\n" +
            "\t\t\t\"md5\": \"md54\",\n" +
            "\t\t\t\"url\": \"url4\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img5\",\n" +
            "\t\t\t\"md5\": \"md55\",\n" +
            "\t\t\t\"url\": \"url5\"\n" +
            "\t\t}],\n" +
            "\t\t\"md5\": \"twLCMKaBPWSBRhyFMY126A==\",\n" +
            "\t\t\"phone\": \"12345678901\",\n" +
            "\t\t\"pkgName\": \"com.transsion.mgzkeyguard\",\n" +
            "\t\t\"privacyPolicy\": \"policy\",\n" +
            "\t\t\"screenshotImgList\": [{\n" +
            "\t\t\t\"id\": \"img2\",\n" +
            "\t\t\t\"md5\": \"md52\",\n" +
            "\t\t\t\"url\": \"url2\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img3\",\n" +
            "\t\t\t\"md5\": \"md53\",\n" +
            "\t\t\t\"url\": \"url3\"\n" +
            "\t\t}],\n" +
            "\t\t\"shortDescription\": \"weather app\",\n" +
            "\t\t\"size\": 4340,\n" +
            "\t\t\"title\": \"MgzKeyguard\",\n" +
            "\t\t\"updateInfo\": \"update info\",\n" +
            "\t\t\"versionCode\": 26002,\n" +
            "\t\t\"versionName\": \"2.5.10.00.20180827M\",\n" +
            "\t\t\"webSite\": \"http://www.baidu.com\"\n" +
            "\t}, {\n" +
            "\t\t\"apkUrl\": \"http://cdn-b.example/app_updateTest/apk/1537327009214/My_Application.apk\",\n" +
            "\t\t\"appId\": 4,\n" +
            "\t\t\"category\": \"app\",\n" +
            "\t\t\"email\": \"1@support.example\",\n" +
            "\t\t\"fullDescription\": \"reader 4.0\",\n" +
            "\t\t\"icon\": {\n" +
            "\t\t\t\"id\": \"img16\",\n" +
            "\t\t\t\"md5\": \"md516\",\n" +
            "\t\t\t\"url\": \"http://cdn-b.example/app_updateTest/appIconImage/1537327008143.png\"\n" +
            "\t\t},\n" +
            "\t\t\"imgList\": [{\n" +
            "\t\t\t\"id\": \"img19\",\n" +
            "\t\t\t\"md5\": \"md519\",\n" +
            "\t\t\t\"url\": \"url19\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img20\",\n" +
            "\t\t\t\"md5\": \"md520\",\n" +
            "\t\t\t\"url\": \"url20\"\n" +
            "\t\t}],\n" +
            "\t\t\"md5\": \"QBV6VX79eHNF7bjPqr5BAA==\",\n" +
            "\t\t\"phone\": \"12345678901\",\n" +
            "\t\t\"pkgName\": \"com.example.demo.myapplication\",\n" +
            "\t\t\"privacyPolicy\": \"policy\",\n" +
            "\t\t\"screenshotImgList\": [{\n" +
            "\t\t\t\"id\": \"img17\",\n" +
            "\t\t\t\"md5\": \"md517\",\n" +
            "\t\t\t\"url\": \"url17\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img18\",\n" +
            "\t\t\t\"md5\": \"md518\",\n" +
            "\t\t\t\"url\": \"url18\"\n" +
            "\t\t}],\n" +
            "\t\t\"shortDescription\": \"reader app\",\n" +
            "\t\t\"size\": 1330,\n" +
            "\t\t\"title\": \"My Application\",\n" +
            "\t\t\"updateInfo\": \"update info\",\n" +
            "\t\t\"versionCode\": 2,\n" +
            "\t\t\"versionName\": \"2.0\",\n" +
            "\t\t\"webSite\": \"http://www.baidu.com\"\n" +
            "\t}],\n" +
            "\t\"silentAppInfos\": [{\n" +
            "\t\t\"apkUrl\": \"http://cdn-b.example/app_updateTest/apk/1537327009214/My_Application.apk\",\n" +
            "\t\t\"appId\": 2,\n" +
            "\t\t\"category\": \"app\",\n" +
            "\t\t\"email\": \"1@support.example\",\n" +
            "\t\t\"fullDescription\": \"cloud 1.0\",\n" +
            "\t\t\"icon\": {\n" +
            "\t\t\t\"id\": \"img6\",\n" +
            "\t\t\t\"md5\": \"md56\",\n" +
            "\t\t\t\"url\": \"http://cdn-b.example/app_updateTest/appIconImage/1537327008143.png\"\n" +
            "\t\t},\n" +
            "\t\t\"imgList\": [{\n" +
            "\t\t\t\"id\": \"img9\",\n" +
            "\t\t\t\"md5\": \"md59\",\n" +
            "\t\t\t\"url\": \"url9\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img10\",\n" +
            "\t\t\t\"md5\": \"md510\",\n" +
            "\t\t\t\"url\": \"url10\"\n" +
            "\t\t}],\n" +
            "\t\t\"md5\": \"QBV6VX79eHNF7bjPqr5BAA==\",\n" +
            "\t\t\"phone\": \"12345678901\",\n" +
            "\t\t\"pkgName\": \"com.example.demo.myapplication\",\n" +
            "\t\t\"privacyPolicy\": \"policy\",\n" +
            "\t\t\"screenshotImgList\": [{\n" +
            "\t\t\t\"id\": \"img7\",\n" +
            "\t\t\t\"md5\": \"md57\",\n" +
            "\t\t\t\"url\": \"url7\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img8\",\n" +
            "\t\t\t\"md5\": \"md58\",\n" +
            "\t\t\t\"url\": \"url8\"\n" +
            "\t\t}],\n" +
            "\t\t\"shortDescription\": \"cloud app\",\n" +
            "\t\t\"size\": 1330,\n" +
            "\t\t\"title\": \"My Application\",\n" +
            "\t\t\"updateInfo\": \"update info\",\n" +
            "\t\t\"versionCode\": 2,\n" +
            "\t\t\"versionName\": \"1.0.4\",\n" +
            "\t\t\"webSite\": \"http://www.baidu.com\"\n" +
            "\t}],\n" +
            "\t\"upgradeAppInfos\": [{\n" +
            "\t\t\"apkUrl\": \"http://cdn-b.example/app_updateTest/apk/1537327009214/My_Application.apk\",\n" +
            "\t\t\"appId\": 4,\n" +
            "\t\t\"category\": \"app\",\n" +
            "\t\t\"email\": \"1@support.example\",\n" +
            "\t\t\"fullDescription\": \"reader 4.0\",\n" +
            "\t\t\"icon\": {\n" +
            "\t\t\t\"id\": \"img16\",\n" +
            "\t\t\t\"md5\": \"md516\",\n" +
            "\t\t\t\"url\": \"http://cdn-b.example/app_updateTest/appIconImage/1537327008143.png\"\n" +
            "\t\t},\n" +
            "\t\t\"imgList\": [{\n" +
            "\t\t\t\"id\": \"img19\",\n" +
            "\t\t\t\"md5\": \"md519\",\n" +
            "\t\t\t\"url\": \"url19\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img20\",\n" +
            "\t\t\t\"md5\": \"md520\",\n" +
            "\t\t\t\"url\": \"url20\"\n" +
            "\t\t}],\n" +
            "\t\t\"md5\": \"QBV6VX79eHNF7bjPqr5BAA==\",\n" +
            "\t\t\"phone\": \"12345678901\",\n" +
            "\t\t\"pkgName\": \"com.example.demo.myapplication\",\n" +
            "\t\t\"privacyPolicy\": \"policy\",\n" +
            "\t\t\"screenshotImgList\": [{\n" +
            "\t\t\t\"id\": \"img17\",\n" +
            "\t\t\t\"md5\": \"md517\",\n" +
            "\t\t\t\"url\": \"url17\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\": \"img18\",\n" +
            "\t\t\t\"md5\": \"md518\",\n" +
            "\t\t\t\"url\": \"url18\"\n" +
            "\t\t}],\n" +
            "\t\t\"shortDescription\": \"reader app\",\n" +
            "\t\t\"size\": 1330,\n" +
            "\t\t\"title\": \"My Application\",\n" +
            "\t\t\"updateInfo\": \"update info\",\n" +
            "\t\t\"versionCode\": 2,\n" +
            "\t\t\"versionName\": \"2.0\",\n" +
            "\t\t\"webSite\": \"http://www.baidu.com\"\n" +
            "\t}]\n" +
            "}";

}
