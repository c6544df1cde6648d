// Stand-in for the app's backend server: the H5 pages the app opens in its web screens (agreements, real name, approvals), served from the files in stubs/server/pages.
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Raw;

import static stub.server.BackendServer.CODE_NOT_FOUND;

/**
 * Each page is a file of the pages folder beside the seed file: the user agreement and privacy
 * statement (WelcomeActivity, LoginRegisterActivity, settings, about), the real-name page that
 * AuthChecker opens and the result page its links lead to (WebActivity reads their realNameStatus),
 * and the approval pages of the menus' approval entries (h5/approval/..., one page file, titled by kind).
 */
final class PageEndpoints {

    private final Path pages;

    PageEndpoints(Path pages) {
        this.pages = pages;
    }

    void register(BackendServer s) {
        s.register("userAgreement", false, c -> page("userAgreement.html"));
        s.register("privacyStatement", false, c -> page("privacyStatement.html"));
        s.register("h5/realName", false, c -> page("realName.html"));
        s.register("realName/result", false, c -> page("realNameResult.html"));
        for (String[] kind : APPROVALS) s.register("h5/approval/" + kind[0], false, c -> approvalPage(kind[1]));
    }

    /** The approval entries' pages (the toolbox's approval mode opens an entry's address in a web page): path, title. */
    private static final String[][] APPROVALS = {{"todo", "待办任务"}, {"director", "主任审批"}, {"cc", "抄送本人"},
            {"reduction", "减免审批"}, {"stop", "终止审批"}, {"refund", "退款审批"}};

    /** The approval page of one kind: the page file with its title filled in. */
    private Object approvalPage(String title) throws IOException {
        Raw page = (Raw) page("approval.html");
        return new Raw(page.contentType, new String(page.bytes, StandardCharsets.UTF_8).replace("{title}", title).getBytes(StandardCharsets.UTF_8));
    }

    private Object page(String file) throws IOException {
        Path path = pages.resolve(file);
        if (!Files.isRegularFile(path)) throw new Fail(CODE_NOT_FOUND, "页面不存在: " + file);
        return new Raw("text/html; charset=UTF-8", Files.readAllBytes(path));
    }
}
