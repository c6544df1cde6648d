// Stand-in for the app's backend server: the H5 pages the app opens in its web screens (agreements, real name), served from the files in stubs/server/pages.
package stub.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Raw;

import static stub.server.BackendServer.CODE_NOT_FOUND;

/**
 * Each page is a file of the pages folder beside the seed file: the user agreement and privacy
 * statement (WelcomeActivity, LoginRegisterActivity, settings, about), the real-name page that
 * AuthChecker opens and the result page its links lead to (WebActivity reads their realNameStatus).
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
    }

    private Object page(String file) throws IOException {
        Path path = pages.resolve(file);
        if (!Files.isRegularFile(path)) throw new Fail(CODE_NOT_FOUND, "页面不存在: " + file);
        return new Raw("text/html; charset=UTF-8", Files.readAllBytes(path));
    }
}
