DROP TABLE IF EXISTS `news`;
DROP TABLE IF EXISTS `matches`;
CREATE TABLE `news` (
  `id` INTEGER PRIMARY KEY,
  `title` TEXT,
  `body` TEXT,
  `Date` TEXT,
  `image` TEXT,
  `link` TEXT
);
INSERT INTO `news` (`id`, `title`, `body`, `Date`, `image`, `link`) VALUES (1, 'Seger i premiären', 'Hammarby vann med 2-1 inför fullsatt arena; nästa match spelas på söndag.', '2025-04-07T09:30:00', 'http://127.0.0.1:8765/news1.png', 'http://127.0.0.1:8765/news1.html');
INSERT INTO `news` (`id`, `title`, `body`, `Date`, `image`, `link`)
  VALUES (2, 'Ny tränare i akademin', 'Akademin får en ny tränare inför våren.',
  '2025-04-03T14:00:00', 'http://127.0.0.1:8765/news2.png', 'http://127.0.0.1:8765/news2.html');
INSERT INTO `news` (`id`, `title`, `body`, `Date`, `image`, `link`) VALUES (3, 'Biljetter till cupmatchen', 'Biljettsläpp i dag kl 12.00; medlemmar först.', '2025-03-28T12:00:00', 'http://127.0.0.1:8765/news3.png', 'http://127.0.0.1:8765/news3.html');
CREATE TABLE `matches` (`id` INTEGER PRIMARY KEY, `League` TEXT, `TeamShortName` TEXT, `OpponentShortName` TEXT, `IsHomeGame` TEXT, `Date` TEXT, `opponentLogo` TEXT, `arena` TEXT, `link` TEXT, `link2` TEXT);
INSERT INTO `matches` VALUES (1, 'Allsvenskan', 'Hammarby', 'Norrvik IF', 'true', '2025-04-06T15:00:00', 'http://127.0.0.1:8765/logo_norrvik.png', 'Arenan', 'http://127.0.0.1:8765/clip.mp4', NULL);
INSERT INTO `matches` VALUES (2, 'Allsvenskan', 'Hammarby', 'Sjöstad FF', 'false', '2025-04-13T17:30:00', 'http://127.0.0.1:8765/logo_sjostad.png', 'Sjöstadsvallen', 'http://127.0.0.1:8765/match.html', 'http://127.0.0.1:8765/tickets.html');
INSERT INTO `matches` VALUES (3, 'Svenska Cupen', 'Hammarby', 'Ekbacka BK', 'true', '2025-04-21T19:00:00', 'http://127.0.0.1:8765/logo_ekbacka.png', 'Arenan', 'http://127.0.0.1:8765/match.html', 'http://127.0.0.1:8765/tickets.html');
