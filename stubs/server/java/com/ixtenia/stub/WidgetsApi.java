package com.ixtenia.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The stand-in server's endpoints for the app's widgets area: the pages the web/ screens load
 * (NIFTY activity page, the electronic report page) and the report PDF that DownLoadDialog
 * downloads. Page links talk to the app through the bridge baicarejsbridge://CMD/CALLBACK?PARAMS.
 */
class WidgetsApi {
    /** The activity page a banner's web_url points at (NIFTYActivity appends ?__session=...). */
    static final String NIFTY_PAGE = "/v1/nifty/activity";
    static final String REPORT_PAGE = "/v1/gene/electronic";
    static final String REPORT_PDF = "/v1/gene/report.pdf";

    WidgetsApi(StubServer s) {
        s.on(NIFTY_PAGE, req -> {
            Map<String, Object> user = req.user();
            String who = user == null ? "未登录" : "欢迎，" + user.get("mobile");
            return page("精彩活动", "<p id='who'>" + who + "</p>"
                    + "<a id='checkLogin' href='baicarejsbridge://checkLogin/1'>检查登录</a>"
                    + "<a id='getSession' href='baicarejsbridge://getSession/2'>取得会话</a>"
                    + "<a id='login' href='baicarejsbridge://login/3'>登录</a>"
                    + "<a id='close' href='baicarejsbridge://closeWebview/4'>关闭</a>");
        });
        s.on(REPORT_PAGE, req -> {
            String orderId = req.param("orderid", "");
            return page("电子报告单", "<p id='order'>订单号：" + orderId + "</p>"
                    + "<a id='pdf' href='" + s.url() + REPORT_PDF + "?orderid=" + orderId + "'>下载报告单</a>");
        });
        s.on(REPORT_PDF, req -> pdf("Report " + req.param("orderid", "")));
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    /** A one-page PDF whose page shows the text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets)
            out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
